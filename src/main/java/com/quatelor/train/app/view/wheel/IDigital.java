/*
 * One setter that takes an int digit type.
 */
package com.quatelor.train.app.view.wheel;

public interface IDigital {
    void setDigitType(int type);
}
