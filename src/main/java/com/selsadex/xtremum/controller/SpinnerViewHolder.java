/*
 * Keeps a row's TextView so it can be fetched again without a new lookup.
 */
package com.selsadex.xtremum.controller;

import android.widget.TextView;

class SpinnerViewHolder{
	TextView txtStateCityName;
}
