/*
 * Calls the server's HTTP endpoints through NetUtils.get with the query strings the screens send,
 * and checks the code each returns for a failing case. The cases are a wrong password, an unknown
 * account, a bad validation code, binding without a checked code, a duplicate group name, and
 * deleting a group that holds a client or a group.
 */
package com.zendetro.server;

import static org.junit.Assert.assertEquals;

import com.zendetro.AppTestBase;
import com.zendetro.utils.MD5CriUtil;
import com.zendetro.utils.NetUtils;
import com.zendetro.utils.Server;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP checks whose result codes the screens branch on, asked as the screens ask them. */
@RunWith(RobolectricTestRunner.class)
public class HttpChecksTest extends AppTestBase {

	@Test
	public void checksAnswerTheirCodes() throws Exception {
		String security = "/ptm-manage/management/security/checkClient/";
		// The two query strings differ only in the hashed password.
		String wrong = "user_phone=1001&client_flag=A1&type=android&plainPassword=" + MD5CriUtil.generatePassword("x");
		String right = "user_phone=1001&client_flag=A1&type=android&plainPassword=" + MD5CriUtil.generatePassword("123456");
		assertEquals("8", get(security + "check_client?", wrong, "result")); // 密码错误
		// Swaps in an unknown user's phone while keeping the right password.
		assertEquals("6", get(security + "check_client?", right.replace("1001", "9999"), "result")); // 账号不可用
		assertEquals("2", get("/ptm-manage/management/validatecode/checkValidateCodeByUserid?", "user_phone=1001&code=000000",
				"result")); // 验证码无效
		assertEquals("4", get(security + "client_bind?", right, "result")); // binding needs a checked code first

		String group = "/ptm-manage/ptmcall/group/";
		String same = URLEncoder.encode("{'pgpid':'g_10','gptype':'0','relid':'1001','gpname':'重要客户'}", "UTF-8");
		assertEquals("9", get(group + "saveGroupDetial?", "requestType=android&sign=S&param=" + same, "operation")); // 同名分组
		assertEquals("3", get(group + "deleteGroupDetial?", "sign=S&groupId=11", "operation")); // holds a client
		assertEquals("4", get(group + "deleteGroupDetial?", "sign=S&groupId=10", "operation")); // holds a group
	}

	private static String get(String path, String params, String key) throws Exception {
		// The body is parsed as JSON and one field is read with getString, so numeric codes come
		// back as text.
		return new JSONObject(NetUtils.get(Server.HTTP + path, params)).getString(key);
	}
}
