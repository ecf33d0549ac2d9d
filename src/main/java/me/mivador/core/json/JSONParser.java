/*
 * Reflection-based JSON-to-object mapping on org.json. toObject creates the instance and fills the
 * fields, toArrayList converts array elements, and convert picks a conversion by target type,
 * calling back into both for nested objects and lists. Numbers pass through toNumber as BigDecimal
 * before being narrowed to the field type, so numeric strings and booleans are accepted as
 * numbers.
 */
package me.mivador.core.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: JSON 转对象：按字段名取 JSON 中同名的键赋值（包括父类字段，不含 static、transient 字段）。<br/>
 *               JSON 中没有的键、值为 null 时基本类型字段保持原值；数字可由数字串转换；
 *               boolean 接受 true/false、1/0；枚举按常量名（先精确、再忽略大小写），不匹配时为 null；
 *               嵌套对象、List/ArrayList 字段（按泛型参数的元素类型）递归转换。
 *               对象需有无参构造方法。
 * 
 */
public final class JSONParser
{
	private JSONParser()
	{
	}

	/**
	 * @return json 为 null 时返回 null
	 */
	public static <T> T toObject(JSONObject json, Class<T> clazz)
	{
		if (json == null)
		{
			return null;
		}
		try
		{
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T object = constructor.newInstance();
			Set<String> names = new HashSet<String>();
			// Stops at classes from java.* packages, so fields of platform superclasses are never
			// set.
			for (Class<?> c = clazz; c != null && c != Object.class && !c.getName().startsWith("java."); c = c.getSuperclass())
			{
				for (Field field : c.getDeclaredFields())
				{
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic())
					{
						continue;
					}
					// 子类字段遮蔽父类的同名字段
					if (!names.add(field.getName()) || !json.has(field.getName()))
					{
						continue;
					}
					// opt gives the raw org.json value; convert turns JSONObject.NULL into null.
					Object value = convert(json.opt(field.getName()), field.getType(), field.getGenericType());
					// Setting null on a primitive would throw, so the field keeps its constructor
					// value: {"id":""} leaves int id at 0.
					if (value == null && field.getType().isPrimitive())
					{
						continue;
					}
					field.setAccessible(true);
					field.set(object, value);
				}
			}
			return object;
		}
		catch (ReflectiveOperationException e)
		{
			// Only reflection failures are wrapped; a non-numeric string in a number field throws
			// NumberFormatException from toNumber, which passes through unwrapped.
			throw new IllegalArgumentException("无法由 JSON 创建 " + clazz.getName(), e);
		}
	}

	/**
	 * @return array 为 null 时返回 null；JSON 的 null 元素在列表中为 null
	 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> toArrayList(JSONArray array, Class<T> clazz)
	{
		if (array == null)
		{
			return null;
		}
		ArrayList<T> list = new ArrayList<T>(array.length());
		for (int i = 0; i < array.length(); i++)
		{
			// clazz serves as both raw and generic type, so inner lists of a list of lists get
			// Object elements.
			list.add((T) convert(array.opt(i), clazz, clazz));
		}
		return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object raw, Class<?> type, Type genericType)
	{
		if (raw == null || raw == JSONObject.NULL)
		{
			return null;
		}
		if (type == String.class)
		{
			// Any JSON value becomes its text, e.g. 12 becomes "12" and a nested object becomes
			// its JSON text.
			return String.valueOf(raw);
		}
		if (type == int.class || type == Integer.class)
		{
			BigDecimal n = toNumber(raw);
			// intValue drops the fraction and keeps only the low 32 bits: "3.9" gives 3, and
			// 3000000000 gives -1294967296.
			return n == null ? null : Integer.valueOf(n.intValue());
		}
		if (type == long.class || type == Long.class)
		{
			BigDecimal n = toNumber(raw);
			return n == null ? null : Long.valueOf(n.longValue());
		}
		if (type == short.class || type == Short.class)
		{
			BigDecimal n = toNumber(raw);
			return n == null ? null : Short.valueOf(n.shortValue());
		}
		if (type == byte.class || type == Byte.class)
		{
			BigDecimal n = toNumber(raw);
			return n == null ? null : Byte.valueOf(n.byteValue());
		}
		if (type == double.class || type == Double.class)
		{
			BigDecimal n = toNumber(raw);
			return n == null ? null : Double.valueOf(n.doubleValue());
		}
		if (type == float.class || type == Float.class)
		{
			BigDecimal n = toNumber(raw);
			return n == null ? null : Float.valueOf(n.floatValue());
		}
		if (type == boolean.class || type == Boolean.class)
		{
			if (raw instanceof Boolean)
			{
				return raw;
			}
			if (raw instanceof Number)
			{
				// Any non-zero number is true, so 0.5 gives true.
				return ((Number) raw).doubleValue() != 0;
			}
			String s = String.valueOf(raw).trim();
			// Other text is true only for "true" in any case or "1" after trimming, so "yes" gives
			// false.
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		if (type == char.class || type == Character.class)
		{
			String s = String.valueOf(raw);
			return s.length() > 0 ? Character.valueOf(s.charAt(0)) : null;
		}
		if (type.isEnum())
		{
			// The exact pass runs first, so constants that differ only in case each resolve to
			// themselves.
			String name = String.valueOf(raw).trim();
			for (Object constant : type.getEnumConstants())
			{
				if (((Enum) constant).name().equals(name))
				{
					return constant;
				}
			}
			for (Object constant : type.getEnumConstants())
			{
				if (((Enum) constant).name().equalsIgnoreCase(name))
				{
					return constant;
				}
			}
			return null;
		}
		if (type.isInstance(raw))
		{
			// Object、JSONObject、JSONArray 字段直接取原值
			return raw;
		}
		// Accepts field types that an ArrayList can be assigned to, such as List, Collection and
		// ArrayList; Set or LinkedList fields fall through and throw.
		if (Collection.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class) && raw instanceof JSONArray)
		{
			Class<?> elementType = Object.class;
			if (genericType instanceof ParameterizedType)
			{
				// A wildcard or nested generic such as List<List<X>> is not a Class, so elements
				// stay raw org.json values.
				Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (arg instanceof Class)
				{
					elementType = (Class<?>) arg;
				}
			}
			return toArrayList((JSONArray) raw, elementType);
		}
		if (raw instanceof JSONObject)
		{
			// A JSON object for a field of any other type is converted recursively through
			// toObject.
			return toObject((JSONObject) raw, type);
		}
		throw new IllegalArgumentException("无法将 " + raw + " 转为 " + type.getName());
	}

	/**
	 * 数字或数字串；空串为 null，true/false 为 1/0。
	 */
	private static BigDecimal toNumber(Object raw)
	{
		if (raw instanceof Boolean)
		{
			return ((Boolean) raw) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		// The string form makes Number and numeric String parse the same way, so " 12.50 " gives
		// 12.50; text such as "abc" makes new BigDecimal throw NumberFormatException.
		String s = String.valueOf(raw).trim();
		if (s.length() == 0)
		{
			return null;
		}
		return new BigDecimal(s);
	}
}
