/*
 * Holds one shared configuration object for the application: a base.ini preference store copied
 * from the install's config folder on first run, a language property table loaded from an .ini
 * file chosen by the base LANGUAGE entry, and two database names set by callers.
 * initBaseConfigValues must run before initBizLanguage, because the language file name is built
 * from a base value. initBizLanguage must run before any language or exception text is read.
 */
package cn.jalsavel.cs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * 业务相关配置信息的加载和访问。
 * 
 */
public class BizConfig {

	/** 个人数据库名称 */
	private String personDB = "";
	/** 企业数据库名称 */
	private String companyDB = "";

	/** 界面语言值 */
	private Properties languageValue;

	/** 基本的配置信息 */
	private PreferenceStore base = new PreferenceStore();

	/**
	 * Created eagerly at class load; newInstance always hands back this one object, so all state
	 * here is process-wide.
	 */
	private static BizConfig instance = new BizConfig();

	private BizConfig() {
	}

	/**
	 * 获得<code>BizConfig</code>实例
	 * 
	 * 
	 * @return {@link BizConfig} 实例
	 */
	public static BizConfig newInstance() {
		return instance;
	}

	/**
	 * 初始化基本的配置信息
	 * 
	 * @throws Exception
	 */
	public void initBaseConfigValues() throws Exception {
		// On first run the default base.ini is copied from the app config path to the root path.
		// Any failure deletes the root copy, so the next start copies it again, and then raises a
		// reinstall message.
		String configPath = FileUtil.getRootPath() + "/base.ini";
		File file = new File(configPath);
		try {
			if (!file.exists()) {
				FileUtil.copyFile(new File(FileUtil.getAppConfigPath() + "/base.ini"), file);
			}
			base.setFilename(configPath);
			base.load();
		} catch (Exception e) {
			file.delete();
			throw new Exception("严重错误！找不到配置文件，请先卸载程序,然后重新安装后再启动！");
		}

	}

	/**
	 * 获取基本配置值
	 * 
	 * @param name
	 *            配置项目名称
	 * @return 返回配置项目的值，如果不存在返回空
	 */
	public String getBaseConfigValue(String name) {
		String value = base.getString(name);
		if (value == null || value.length() < 1) {
			value = "";
		}
		return value;
	}

	/**
	 * 更新基本配置值
	 * 
	 * @param values
	 *            基本配置值
	 */
	public void updateBaseValues(Map values) {

		// Every entry is written before a single save. Keys and values go through toString, so a
		// null value throws, and an IOException from the save is only logged.
		for (Object kv : values.keySet()) {
			base.setValue(kv.toString(), values.get(kv).toString());
		}
		try {
			base.save();
		} catch (IOException e) {
			PrintInfoUtil.print("修改基本配置值", e);
		}
	}

	/**
	 * 更新基本配置值
	 * 
	 * @param name
	 *            配置项目名称
	 * @param value
	 *            配置里面的值
	 */
	public void saveBaseConfigValue(String name, String value) {
		base.setValue(name, value);
		try {
			base.save();
		} catch (IOException e) {
			PrintInfoUtil.print("修改基本配置值", e);
		}
	}

	/**
	 * 初始化业务界面语言
	 * 
	 * @param fileNamePrefix
	 *            语言包文件名前缀(不包括LANGUAGE) ，例如如果业务语言包名称为BizResource_LAN.ini， 那其前缀为BizResource_
	 * @return 是否已加载语言包
	 */
	public boolean initBizLanguage(String fileNamePrefix) throws Exception {
		InputStream is = null;
		boolean hasLanguagePackage = false;
		try {
			// For prefix BizResource_ and LANGUAGE value EN the path is <app config
			// path>/BizResource_EN.ini. Loading into an existing table merges with any earlier
			// package, and later keys overwrite earlier ones.
			String filePath = FileUtil.getAppConfigPath() + "/" + fileNamePrefix + getBaseConfigValue(KS.LANGUAGE)
					+ ".ini";
			PrintInfoUtil.print("---BizConfig initBizLanguage-界面语言-bizLanguage=" + filePath);
			is = new FileInputStream(filePath);
			if (languageValue == null)
				languageValue = new Properties();
			languageValue.load(is);
			hasLanguagePackage = true;
		} catch (Exception e) {
			throw new Exception("严重错误！缺少语言包文件，请先卸载程序,然后重新安装后再启动！");
		} finally {
			if (is != null)
				is.close();
		}
		// Returns true or throws; a missing or unreadable file never yields false.
		return hasLanguagePackage;
	}

	/**
	 * 
	 * 读取业务界面语言
	 * 
	 * @param key
	 *            业务界面配置名称
	 * @return 对应的业务界面语言
	 */
	public String getLanguageValue(String key) {
		String value = languageValue.getProperty(key);
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * 获取异常信息
	 * 
	 *@param exceptionKey 异常key
	 *@return 异常信息。
	 */
	public String getExceptionMessage(String exceptionKey) {


		String message = languageValue.getProperty(exceptionKey);
		
		if(KSUtil.isEmpty(message)){
			return "";
		}
		
		// Key E01 with text Failed gives Failed[E01]; a missing or empty entry gives an empty
		// string with no key appended.
		return message + '[' + exceptionKey + ']';
	}
	
	
	public String getPersonDB() {
		return personDB;
	}

	public void setPersonDB(String personDB) {
		this.personDB = personDB;
	}

	public String getCompanyDB() {
		return companyDB;
	}

	public void setCompanyDB(String companyDB) {
		this.companyDB = companyDB;
	}

}
