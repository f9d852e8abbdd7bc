/*
 * Stand-in for the platform's file utility: reads a file as UTF-8 text.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：文件工具。
 * </pre>
 */
public class FileUtil {

	public static String readFile(String fullPath) {
		try {
			return new String(Files.readAllBytes(Paths.get(fullPath)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
}
