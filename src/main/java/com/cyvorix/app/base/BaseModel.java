/*
 * Common base that makes every model Serializable with a fixed version id.
 */
package com.cyvorix.app.base;

import java.io.Serializable;

/**
 * 数据模型的基类，使模型可以序列化保存
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
