/*
 * Holds one permission name string as a constant inside a nested permission class.
 */
package com.velrario.plugin.linggan;

/**
 * Manifest信息配置
 */
public final class Manifest {
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.velrario.app.linggan.permission.MIPUSH_RECEIVE";
	}
}
