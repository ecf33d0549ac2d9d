/*
 * Makes the app under test find the server before it starts. onCreate sets the stock.api system
 * property from the server's url method, and only then runs the app's own onCreate. server calls
 * any public static StockServer method by name through the system class loader.
 */
package com.obtelor.superstock;

import java.lang.reflect.Method;

/**
 * Robolectric creates this in place of {@link Application} in every test (its name is "Test" and
 * the application's name): before the app starts it points {@code stock.api} at the stand-in API
 * server, stubs/server/StockServer.java, which runs once per JVM, in process, on a free port.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		System.setProperty("stock.api", (String) server("url"));
		// The order matters: the property must exist before super.onCreate runs the app.
		super.onCreate();
	}

	/**
	 * Calls a static method of the stand-in server. The system class loader loads it, so every
	 * Robolectric sandbox shares the one server and its state.
	 */
	public static Object server(String method, Object... args) {
		try {
			// The first public method with that name is invoked, whatever its parameters.
			// Overloads are not told apart, and an argument list that does not fit throws from
			// invoke.
			for (Method m : ClassLoader.getSystemClassLoader().loadClass("StockServer").getMethods())
				if (m.getName().equals(method))
					return m.invoke(null, args);
			throw new NoSuchMethodException(method);
		} catch (ReflectiveOperationException e) {
			// Reflection failures surface as an unchecked IllegalStateException, including an
			// exception thrown by the method itself, which arrives as an
			// InvocationTargetException.
			throw new IllegalStateException(e);
		}
	}
}
