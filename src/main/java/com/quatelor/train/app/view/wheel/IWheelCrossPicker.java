/*
 * Package-private contract with one setter for an int orientation.
 */
package com.quatelor.train.app.view.wheel;

interface IWheelCrossPicker {
    void setOrientation(int orientation);
}
