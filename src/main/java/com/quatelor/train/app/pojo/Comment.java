/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.quatelor.train.app.pojo;

import java.io.Serializable;

public class Comment implements Serializable {

}
