package com.telsator.reader;

import android.widget.TextView;

/**
 * Holder for labels used by the flip viewer label gallery grid. 
 */
final class LabelHolder {
    /** Text label. */
    TextView label;
}
