package com.vdopia.client.android;

// Stand-in for the Vdopia banner view: a placeholder showing the words "VDO ad".

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class VDOBannerView extends TextView {

	public VDOBannerView(Context context, String size, int position) {
		super(context);
		setText("VDO ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(40, 70, 120));
	}
}
