/*
 * Holds string constants whose comments label them as heartbeat, recognition, picture-book
 * playback, camera mode and card events. It also holds the int menu indices READ, LOOK, YJSB and
 * U3D. MainActivity uses these indices as its selection state and passes them to BookManager when
 * an entry is opened.
 */
package cc.eldano.rtv;

/**
 * READ through U3D must stay 0..3 and in this order. MainActivity uses them directly as positions
 * in imageViews, in both drawable arrays and in the getItmeBooleans flags.
 */
public class AppContants {


    /**
     * 心跳（长度为0）
     */
    public static final String HOURGLASS = "hourglass";//心跳占时
    /**
     * 离线识别(长度>0)
     */
    public static final String RECOGNITION = "recognition";

    /**
     * 播放绘本开始
     */
    public static final String READ_START = "read_start";

    /**
     * 键盘发送播放绘本开始
     */
    public static final String EXAMPLE_BOOK_START = "example_book_start";

    /**
     * 绘本正在播放
     */
    public static final String READING = "reading";
    /**
     * 绘本播放完
     */
    public static final String READ_END = "read_end";
    /**
     * 键盘发送播放绘本结束
     */
    public static final String EXAMPLE_BOOK_END = "example_book_end";

    /**
     * 键盘绘本停止
     */
    public static final String EXAMPLE_BOOK_STOP = "example_book_stop";

    /**
     * 人脸追踪启动
     */
    public static final String LOOK_CAMERA = "look_camera";

    /**
     * 人脸追踪关闭
     */
    public static final String U3D_CAMERA = "u3d_camera";

    /**
     * 越近识别启动
     */
    public static final String YJSB_CAMERA = "yjsb_camera";


    /**
     * 自主听关闭
     */
    public static final String LISTEN_CAMERA = "listen_camera";

    /**
     * 按键声硕标
     */
    public static final String LISTEN_SOUNDBYTE = "listen_soundbyte";

    /*绘本准备中*/
    public static final String LOADING = "loading";

    /*文件下载成功*/
    public static final String LOAD_SUCCESS = "load_success";

    /**
     * 识图后解析数据
     */
    public static final String YJSB_CARD = "yjsb_example_card";

    /**
     * 机器人说话语音
     */
    public static final String YJSB_PROMPT = "yjsb_prompt";

    /**
     * 单词卡片学习
     */
    public static final String YJSB_STUDY = "yjsb_study";

    /**
     * 卡片回落
     */
    public static final String YJSB_DOWN = "yjsb_down";

    /**
     * 听绘本
     */
    public static final int READ = 0;

    /**
     * 看绘本
     */
    public static final int LOOK = 1;

    /**
     * 越近识别
     */
    public static final int YJSB = 2;

    /**
     * U3D动画
     */
    public static final int U3D = 3;

}
