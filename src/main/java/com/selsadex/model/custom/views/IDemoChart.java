/*
 * Contract for a demo chart entry: its name, its description and the Intent that opens it.
 */
package com.selsadex.model.custom.views;

import android.content.Context;
import android.content.Intent;

public interface IDemoChart {

    public static final String NAME = "name";
    public static final String DESC = "desc";
    String getName();
    String getDesc();
    Intent execute(Context context);

}
