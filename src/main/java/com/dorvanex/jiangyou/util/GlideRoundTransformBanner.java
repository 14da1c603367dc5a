package com.dorvanex.jiangyou.util;

import android.content.Context;

/**
 * The banner's rounded corners, after its centre crop.
 */
public class GlideRoundTransformBanner extends GlideRoundTransformGuanggao {
    public GlideRoundTransformBanner(Context context, int dp) {
        super(context, dp);
    }
}
