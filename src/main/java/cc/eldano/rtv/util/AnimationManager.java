/*
 * Holds one application-wide context and copies a named typed-array resource into a plain int
 * array of resource IDs. init must run before getInstance, which otherwise throws; later init
 * calls keep the first context.
 */
package cc.eldano.rtv.util;

import android.content.Context;
import android.content.res.TypedArray;

import cc.eldano.rtv.R;

public class AnimationManager {
	public static AnimationManager instance;
	public Context context;

	public static void init(Context context) {
		if (instance == null) {
			instance = new AnimationManager(context);
		}
	}

	public static AnimationManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("先调用init");
		}
		return instance;
	}

	public AnimationManager(Context mContext) {
		this.context = mContext;
	}

	public int[] getRes(String id) {

		TypedArray typedArray = null;
		// Only these three ids select an array resource.
		switch (id) {
		case "hourglass":
			typedArray = context.getResources().obtainTypedArray(R.array.hourglass);
			break;
		case "yjsb_example_card":
			typedArray = context.getResources().obtainTypedArray(R.array.yjsb_example_card);
			break;
		case "listen_soundbyte":
			typedArray = context.getResources().obtainTypedArray(R.array.listen_soundbyte);
			break;
		default:
			break;
		}
		int len = typedArray.length();
		int[] resIds = new int[len];
		// Each entry is copied out, with -1 where an entry holds no resource reference.
		for (int i = 0; i < len; i++) {
			resIds[i] = typedArray.getResourceId(i, -1);
		}
		// Recycling releases the TypedArray, so every value is read into resIds first.
		typedArray.recycle();
		return resIds;

	}

}
