package cn.jalsavel.cs;

import cn.jalsavel.cs.controller.MainCtrl;

import java.util.Arrays;

/**
 * 升级程序入口
 * 参数：升级包地址 完整安装包地址 是否直接完整安装 [客户端程序名 pid 皮肤 blogHost]
 */
public class Main {

	public static void main(String[] args) {
		// Words from the fourth on go to the client; with three or fewer, clientArgs is null.
		String[] clientArgs = args.length > 3 ? Arrays.copyOfRange(args, 3, args.length) : null;
		MainCtrl.newInstance().openApp(args[0], args[1], Boolean.valueOf(args[2]), clientArgs);
	}
}
