/*
 * Prepares model and image files on local storage: it copies single files or whole folders out of
 * the app assets, writes a targets.json index of the jpg images in a folder, and unpacks zip
 * archives into a model folder. encrypt streams a source file through JniHelper.encryptByte into a
 * .temp file, then hands that file to decompress as a zip archive; decompress unpacks it, passes
 * entries ending in json through encryptByte, and deletes the archive. Both report progress
 * through FileProcessCallback, with encrypt's own pass mapped to 0–89 and the unpacking to 90–100.
 * The static isEncrypt flag, cleared by reset, lets another thread stop encrypt's read loop.
 */
package cc.eldano.rtv.device;

import android.content.Context;
import android.content.res.AssetManager;

import cc.eldano.rtv.device.jni.JniHelper;
import cc.eldano.utils.Constants;
import cc.eldano.utils.LogUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ArUtils {

    /**
     * Set true when decompress starts and cleared by reset.
     */
    public static volatile boolean isDecompress = false;
    /**
     * Volatile so that a reset from another thread is seen by encrypt's read loop, which then
     * stops after the current chunk; the part already written still goes on to decompress.
     */
    public static volatile boolean isEncrypt = false;

    /**
     * encrypt sets isEncrypt to true again on entry, so reset only stops a run that is already in
     * progress.
     */
    public static void reset(){
        isEncrypt = false;
        isDecompress = false;
    }

    //生成targets.json
    public static void createTargetJson(String dirPath) {
        try {
            File file = new File(dirPath);
            LogUtils.i("开始生成TargetJson文件:" + dirPath);
            // A path that is not a directory, or does not exist, only logs and writes nothing.
            if (file.isDirectory()) {
                String fileList[] = file.list();
                Map<String,Object> map = new HashMap<>();
                List<Map<String,String>> resources = new ArrayList<>();
                for (int i = 0; i < fileList.length; i++) {
                    // The match is on the lowercase name ending in "jpg", so "A.JPG" is included,
                    // and targets.json itself never is.
                    if (fileList[i].toLowerCase().endsWith("jpg")) {
                        String image = fileList[i];
                        // The name drops everything from the last dot, so "cat.v2.jpg" gives
                        // "cat.v2"; a name ending in jpg with no dot makes substring throw, and
                        // the catch then skips writing the file.
                        String name = fileList[i].substring(0, fileList[i].lastIndexOf("."));
                        Map<String,String> resource = new HashMap<>();
                        resource.put("image",image);
                        resource.put("name",name);
                        resources.add(resource);
                        LogUtils.i("添加：" + name);
                    }
                }
               map.put("images",resources);
                // Produces {"images":[{"image":"cat.jpg","name":"cat"},...]}, or an empty images
                // list when the folder has no jpg files.
                String json = new Gson().toJson(map);
                String jsonPath = dirPath + "/targets.json";
                // Overwrites any existing targets.json in the same folder.
                FileOutputStream outputStream = new FileOutputStream(jsonPath);
                outputStream.write(json.getBytes());
                outputStream.close();
                LogUtils.i("结束");
            } else {
                LogUtils.i("不处理文件");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyFileToSD(Context context, String file) {
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        AssetManager assetManager = context.getAssets();

        try {
            myInput = assetManager.open(file);
            // The asset name is appended straight to Constants.FILE_PATH, so a separator must come
            // from one of them, and the parent folder must already exist because none is created
            // here.
            File out = new File(Constants.FILE_PATH + file);
            LogUtils.i("拷贝文件：" + out.getPath());
            myOutput = new FileOutputStream(out);
            byte[] buffer = new byte[1024 * 200];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // AssetManager.list returns an empty array for a plain file, so such a path is copied
            // as a file; a non-empty list means a folder.
            String fileNames[] = context.getAssets().list(oldPath);
            if (fileNames.length <= 0) {
                is = context.getAssets().open(oldPath);
                fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024 * 200];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            } else {
                File file = new File(newPath);
                // Each child is copied recursively with the same relative name, e.g.
                // "models/a/b.png" in the assets becomes newPath + "/a/b.png".
                file.mkdirs();
                for (String fileName : fileNames) {
                    copyFilesFromAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加密
     */
    public static void encrypt(String srcPath ,String modelName,String modelPath,FileProcessCallback callback){
        isEncrypt = true;
        FileInputStream is = null;
        FileOutputStream fos = null;
        try {
            File srcPathFile = new File(srcPath);
            is = new FileInputStream(srcPathFile);
            // The parts are joined without a separator, e.g. "/sdcard/models/" + "cat" gives
            // "/sdcard/models/cat.temp", so modelPath needs its trailing separator.
            String temppath = modelPath + modelName + ".temp";
            File deFile = new File(temppath);
            byte[] buffer = new byte[1024 * 200];
            int byteCount;
                if (!deFile.getParentFile().exists()) {
                    deFile.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(deFile);
                // available() on a file stream is used as the file size, which is the denominator
                // for progress.
                long total = is.available();
                long lenght = 0;
                while ((byteCount = is.read(buffer)) != -1 && isEncrypt) {
                    // The whole buffer is handed to encryptByte, and only the first byteCount
                    // bytes of the result are written, so a short last read still writes just its
                    // real length.
                    fos.write(JniHelper.encryptByte(buffer),0,byteCount);
                    lenght += byteCount;
                    if(callback != null){
                        // This pass covers 0 to 89, e.g. 2 MB read of 4 MB gives 2*90/4 = 45; a
                        // value of 90 is not sent, leaving it for the unpacking stage.
                        int progress = (int) (lenght*90 /total);
                        if(progress < 90){
                            callback.onCompress(srcPath,100,progress);
                        }
                    }
                }
                fos.flush();
                fos.close();
                is.close();
                //解压
                decompress(temppath, modelName, modelPath, new FileProcessCallback() {
                    @Override
                    public void onFailed() {
                        if(callback != null){
                            callback.onFailed();
                        }
                    }
                    @Override
                    public void onCompress(String srcPath, int total, int progress) {
                        if(callback != null){
                            // Rescales decompress's count into 90–100, e.g. 5 of 10 entries gives
                            // 90 + 5*10/10 = 95.
                            callback.onCompress(srcPath,100,90+progress*10/total);
                        }
                    }
                });
        } catch (Exception e) {
            // Failures in encrypt's own pass end up here; decompress catches its own errors and
            // reports them through the wrapper above.
            LogUtils.e("解压异常：encrypt");
            if(callback != null){
                callback.onFailed();
            }
            e.printStackTrace();
        }finally {
            LogUtils.e("解压结束：encrypt");
            try {
                if (fos != null){
                    fos.close();
                }
                if (is != null){
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解压
     */
    public static void decompress(String srcPath, String modelName, String modelPath, final FileProcessCallback callback) {
        isDecompress = true;
        File srcPathFile = new File(srcPath);
        BufferedInputStream bis = null;
        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        ZipFile zipFile = null;
        try {
            long time = System.currentTimeMillis();
            zipFile = new ZipFile(srcPathFile);
            zis = new ZipInputStream(new FileInputStream(srcPathFile));
            ZipEntry zipEntry = null;
            File deFile = null;
             byte[] buffer = new byte[1024 * 2];
            int byteCount;
            // zipFile.size() counts directory entries too, which is why those entries also raise
            // finishCount.
            int totalCount = zipFile.size();
            int finishCount = 0;
            while ((zipEntry = zis.getNextEntry()) != null) {
                // The first path segment of the entry is replaced by modelName and "/music" is
                // removed, e.g. "pkg/music/a.mp3" with modelName "cat" becomes "cat/a.mp3"; an
                // entry name with no "/" makes substring throw and fails the whole run.
                String dstName = (modelName+ zipEntry.getName().substring(zipEntry.getName().indexOf("/"))).replace("/music","");//从第一个‘/‘开始拼接
                LogUtils.i("decompress file :"+zipEntry.getName() + "  dstName;" + dstName);
                // Any entry ending in face.jpg goes to modelPath + "/face/" + modelName + ".jpg"
                // instead of the model folder, so several such entries overwrite one another.
                String dstPath = dstName.endsWith("face.jpg")?modelPath+"/face/"+modelName+".jpg":modelPath+dstName;
                deFile = new File(dstPath);
                if (!dstName.endsWith("face.jpg")) {
                    // Every other entry must resolve inside modelPath + modelName, or an
                    // IOException aborts the unpacking.
                    ensureInside(new File(modelPath + modelName), deFile, zipEntry.getName());
                }
                if (!deFile.getParentFile().exists()) {
                    deFile.getParentFile().mkdirs();
                }
                // A directory entry makes its folder and counts, so the last file can reach totalCount.
                if (zipEntry.isDirectory() || deFile.isDirectory()) {
                    deFile.mkdirs();
                    ++finishCount;
                    continue;
                }
                if (!deFile.exists()) {
                    deFile.createNewFile();
                }
                bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                bos = new BufferedOutputStream(new FileOutputStream(deFile));
                // Entries whose destination path ends in json are passed through encryptByte chunk
                // by chunk, in the same way as encrypt; all other files are copied unchanged.
                if(deFile.getPath().endsWith("json")){
                    LogUtils.i("加密文件："+deFile.getPath());
                    while ((byteCount = bis.read(buffer)) != -1) {
                        bos.write(JniHelper.encryptByte(buffer),0,byteCount);
                    }
                }else {
                    while ((byteCount = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, byteCount);
                    }
                }
                bis.close();
                bos.close();
                ++finishCount;
                if(callback != null){
                    // Progress is sent only after a file is fully written, not for directory
                    // entries.
                    callback.onCompress(deFile.getPath(), totalCount,finishCount);
                }
            }
            LogUtils.i("解压耗时："+(System.currentTimeMillis()-time));
        } catch (Exception e) {
            LogUtils.e("解压异常：decompress");
            if(callback != null){
                callback.onFailed();
            }
            e.printStackTrace();
        }finally {
            LogUtils.e("解压结束：decompress");
            // The source archive is deleted whether unpacking succeeded or failed.
            srcPathFile.delete();

            try {
                if (bis != null){
                    bis.close();
                }
                if (bos != null){
                    bos.close();
                }
                if (zis != null){
                    zis.close();
                }
                if (zipFile != null){
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解压
     */
    public static void decompress3DSrc(String srcPath, String modelPath, final FileProcessCallback callback) {
        File srcPathFile = new File(srcPath);
        BufferedInputStream bis = null;
        ZipInputStream zis = null;
        BufferedOutputStream bos = null;
        ZipFile zipFile = null;
        try {
            long time = System.currentTimeMillis();
            zipFile = new ZipFile(srcPathFile);
            zis = new ZipInputStream(new FileInputStream(srcPathFile));
            ZipEntry zipEntry = null;
            File deFile = null;
            int totalCount = zipFile.size();
            int finishCount = 0;
            while ((zipEntry = zis.getNextEntry()) != null) {
                // Entry names are used unchanged under modelPath, with no renaming and no
                // encryption.
                String dstPath = modelPath + File.separator + zipEntry.getName();
                LogUtils.i("解压："+zipEntry.getName());
                deFile = new File(dstPath);
                // Checks every entry, directories included, against modelPath itself.
                ensureInside(new File(modelPath + File.separator), deFile, zipEntry.getName());
                // Counted before the directory check, so directories raise the count but get no
                // callback, and the last file reports totalCount.
                ++finishCount;
                if (zipEntry.isDirectory()) {
                    deFile.mkdirs();
                    continue;
                }else {
                    if (!deFile.getParentFile().exists()) {
                        deFile.getParentFile().mkdirs();
                    }
                    if (!deFile.exists()) {
                        deFile.createNewFile();
                    }
                }
                bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                bos = new BufferedOutputStream(new FileOutputStream(deFile));
                byte[] buffer = new byte[1024 * 2];
                int byteCount;
                while ((byteCount = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, byteCount);
                }
                bis.close();
                bos.close();
                if(callback != null){
                    callback.onCompress(deFile.getPath(),totalCount,finishCount);
                }
            }
            LogUtils.i("解压耗时："+(System.currentTimeMillis()-time));
        } catch (Exception e) {
            if(callback != null){
                callback.onFailed();
            }
            e.printStackTrace();
        }finally {
            // As in decompress, the archive is removed even after a failure.
            srcPathFile.delete();

            try {
                if (bis != null){
                    bis.close();
                }
                if (bos != null){
                    bos.close();
                }
                if (zis != null){
                    zis.close();
                }
                if (zipFile != null){
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void ensureInside(File base, File target, String entryName) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so "base/../x" is compared as the
        // folder it really names.
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/modelX" from matching the base
        // "/data/model".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * onCompress receives the processed path, a total and the current count; encrypt calls it with
     * total 100 and a percentage, while the decompress methods pass the entry count and the number
     * finished.
     */
    public interface FileProcessCallback{
        void onCompress(String processPath,int total,int process);
        void onFailed();
    }
}
