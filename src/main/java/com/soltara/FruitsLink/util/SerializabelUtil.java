/*
 * Saves one object by Java serialization to the file name inside directory path and reads it back;
 * each stream is closed in a finally block, even when the write or read throws.
 */
package com.soltara.FruitsLink.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化工具类：把一个对象存入 path 目录下名为 name 的文件，或从中读回
 */
public class SerializabelUtil {

	public static void SaveObject(String path, String name, Object object) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(path, name)));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	public static Object ReadObject(String path, String name) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(path, name)));
		try {
			// The result comes back as Object, so the caller casts it to the type it saved.
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
