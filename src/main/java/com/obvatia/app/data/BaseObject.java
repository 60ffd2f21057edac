/*
 * Abstract serializable superclass that makes every concrete subclass supply its own equals and
 * hashCode, because this class redeclares both methods as abstract.
 */
package com.obvatia.app.data;

import java.io.Serializable;

/**
 * 持久对象超类，约束子类必须重写equals()与hashCode().
 */
public abstract class BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 必须重写该方法,保证基本要求：若a.equals(b)=true, 则a和b的 Hashcode 必须相同.
	 */
	@Override
	public abstract boolean equals(Object o);

	/**
	 * 必须重写该方法,理由同上.
	 */
	@Override
	public abstract int hashCode();
}
