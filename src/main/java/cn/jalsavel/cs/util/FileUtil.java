package cn.jalsavel.cs.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件路径和文件操作工具
 * 
 */
public class FileUtil {

	/**
	 * 程序所在目录，配置、图片都在此目录下，升级包也解压到此目录
	 * 
	 * @return 程序目录
	 */
	public static String getAppPath() {
		// The working directory, so the app folder is wherever the process was started; the tests
		// start it inside their copy of the app.
		return System.getProperty("user.dir");
	}

	/**
	 * 程序数据根目录，存放运行时使用的base.ini
	 * 
	 * @return 根目录
	 */
	public static String getRootPath() {
		return getAppPath();
	}

	/**
	 * 程序配置目录
	 * 
	 * @return 配置目录
	 */
	public static String getAppConfigPath() {
		return getAppPath() + "/config";
	}

	/**
	 * 皮肤包目录
	 * 
	 * @return 皮肤包目录
	 */
	public static String getAppSkinsPath() {
		return getAppPath() + "/images/skins";
	}

	/**
	 * 复制文件
	 * 
	 * @param from 源文件
	 * @param to 目标文件
	 * @throws IOException
	 */
	public static void copyFile(File from, File to) throws IOException {
		// An existing target is overwritten; without REPLACE_EXISTING the copy would fail.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * 创建目录，包括不存在的上级目录
	 * 
	 * @param path 目录
	 */
	public static void createPath(String path) {
		// Gives no error when the directory already exists or cannot be made.
		new File(path).mkdirs();
	}
}
