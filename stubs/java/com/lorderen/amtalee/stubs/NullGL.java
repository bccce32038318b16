package com.lorderen.amtalee.stubs;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1 renderer, which is not rebuilt here: a GL10 that draws
 * nothing and answers every call with its return type's default (0, false or null). Like the
 * device's binding, it refuses a vertex, normal, colour or texture-coordinate array that is not a
 * direct buffer (GL reads it later from native memory), and any other buffer with nothing left to
 * read.
 */
public class NullGL {

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					for (Object arg : args == null ? new Object[0] : args)
						if (arg instanceof Buffer b && (method.getName().endsWith("Pointer") ? !b.isDirect() : !b.hasRemaining()))
							throw new IllegalArgumentException(method.getName() + " refuses " + b);
					return defaultOf(method.getReturnType());
				});
	}

	private static Object defaultOf(Class<?> type) {
		// A one-element primitive array holds the type's default value.
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
