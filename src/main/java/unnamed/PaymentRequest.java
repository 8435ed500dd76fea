/*
 * Builds a payment gateway request URL and opens it through Platform.openUrl. The query carries
 * Recharge's order number and amount, fixed parameters kept in static fields, a callback URL
 * signed with Digest.sign, and a response field chosen by the selected channel's kind. The hmac
 * parameter is computed over the same values joined without separators, in the same order. hmacHex
 * applies the HMAC inner/outer pad construction over Digest.digest with a 64-byte block and
 * returns lowercase hex.
 */
package unnamed;

/**
 * 易宝支付
 */
public final class PaymentRequest {

	/**
	 * 编码后请求
	 */
	private static String requestUrl = "";
	/**
	 * 按充值类型选择的参数
	 */
	private static String[] responseFields = {"", "", "", ""};
	/**
	 * 请求命令
	 */
	private static String merchantCommand = "";
	/**
	 * 请求命令后续内容
	 */
	private static String commandSuffix = "";
	/**
	 * 货币信息
	 */
	private static String currency = "";
	/**
	 * 物品标识
	 */
	private static String productId = "";
	/**
	 * 物品分类
	 */
	private static String productCategory = "";
	/**
	 * 物品名称
	 */
	private static String productDesc = "";
	/**
	 * URL后缀内容
	 */
	private static String urlSuffix = "";
	/**
	 * 额外参数
	 */
	private static String extraParam = "";
	/**
	 * 返回内容
	 */
	private static String needResponse = "";
	/**
	 * 加密密钥
	 */
	private static String hmacKey = "";

	/**
	 * The query string is appended directly after this prefix.
	 */
	private static String gatewayUrl = "https://www.yeepay.com/app-merchant-proxy/node?";
	/**
	 * Passed as the key to Digest.sign when the callback's checkInfo is built.
	 */
	private static String checkInfoKey = "CHECK_INFO_KEY";
	/**
	 * Used by hmacHex; if encoding fails, the platform default encoding is used instead.
	 */
	private static String encoding = "UTF-8";

	/**
	 * 生成易宝充值请求并打开
	 */
	public static void buildPaymentUrl() {
		// 自定义参数
		Platform.openUrl(requestUrl = new StringBuffer().append(gatewayUrl)
				.append(new StringBuffer().append("p0_Cmd=").append(merchantCommand).append("").
						append(commandSuffix).append("&p2_Order=").append(Recharge.orderNo).append("").
						append(Recharge.amount).append("&p4_Cur=").append(currency).
						append("&p5_Pid=").append(productId).append("&p6_Pcat=").append(productCategory).
						append("&p7_Pdesc=").append(productDesc).append("&p8_Url=").
						append(buildChargeUrl()).append("").append(urlSuffix).append("").
						append(extraParam).append("").
						append(getResponseField(Recharge.channelKinds[Recharge.chargeIndex])).
						append("&pr_NeedResponse=").append(needResponse).toString()).append("&hmac=")
				.append(hmacHex(new StringBuffer().append(merchantCommand).append(commandSuffix).
						append(Recharge.orderNo).append(Recharge.amount).append(currency).append(productId).
						append(productCategory).append(productDesc).append(buildChargeUrl()).append(urlSuffix).
						append(extraParam).append(getResponseField(Recharge.channelKinds[Recharge.chargeIndex])).
						append(needResponse).toString(), hmacKey)).toString());
	}

	/**
	 * 获取易宝充值回调地址
	 */
	private static String buildChargeUrl() {
		// baseUrl is joined to the action path with nothing in between. checkInfo signs the order
		// number and amount. buildPaymentUrl calls this twice, once for the query and once for the
		// hmac input, so both calls must give the same string.
		String returnUrl = new StringBuffer().append(ServerConfig.baseUrl).append("asset/charge/yeepay.action").toString();
		returnUrl = new StringBuffer().append(returnUrl).append("?checkInfo=").
				append((new Digest()).sign(Recharge.orderNo, Recharge.amount, checkInfoKey)).toString();
		return returnUrl;
	}

	/**
	 * 根据充值类型获取参数
	 */
	private static String getResponseField(int orderSerialNumber) {
		// Channel kinds 2713, 2714 and 2715 map to the first three fields; every other kind uses
		// the fourth.
		if (orderSerialNumber == 2713) {
			return responseFields[0];
		} else if (orderSerialNumber == 2714) {
			return responseFields[1];
		} else if (orderSerialNumber == 2715) {
			return responseFields[2];
		} else {
			return responseFields[3];
		}
	}

	/**
	 * 计算HMAC并转为十六进制字符串
	 */
	private static String hmacHex(String content, String secret) {
		// The block length is 64 bytes, the size of both pad buffers.
		int M_LEN = 64;
		int IPAD = 0x36;
		int OPAD = 0x5C;
		byte ipad[] = new byte[M_LEN];
		byte opad[] = new byte[M_LEN];

		// 将字符串以UTF-8编码处理为字节数组，失败时使用默认编码
		byte[] secretArr;
		byte[] contentArr;
		try {
			secretArr = secret.getBytes(encoding);
			contentArr = content.getBytes(encoding);
		} catch (Exception e) {
			secretArr = secret.getBytes();
			contentArr = content.getBytes();
		}

		// Fills from the key's length up to 64 with the pad byte; a key longer than 64 bytes makes
		// fillPad throw IllegalArgumentException.
		fillPad(ipad, secretArr.length, M_LEN, (byte) IPAD);
		fillPad(opad, secretArr.length, M_LEN, (byte) OPAD);

		// 生成HMAC块
		for (int i = 0; i < secretArr.length; i++) {
			// Together with fillPad, each pad becomes the key zero-padded to 64 bytes and XORed
			// with 0x36 or 0x5C.
			ipad[i] = (byte) (secretArr[i] ^ 0x36);
			opad[i] = (byte) (secretArr[i] ^ 0x5c);
		}

		// 第一次哈希
		byte[] dgst = null;

		Digest digest = new Digest();

		// Inner hash over ipad followed by the content; the outer hash then runs over opad
		// followed by this result.
		dgst = digest.digest(ipad, ipad.length, contentArr, contentArr.length);

		// 第二次哈希
		dgst = digest.digest(opad, opad.length, dgst, dgst.length);

		if (dgst == null) {
			return null;
		}
		StringBuffer bfr = new StringBuffer(dgst.length << 1);
		for (int cnt = 0; cnt < dgst.length; cnt++) {
			// 转换成十六进制追加到stringBuffer
			int k = dgst[cnt] & 0xFF;
			// Pads single-digit bytes so every byte takes two characters: 0x0A gives "0a".
			if (k < 0x10) {
				bfr.append("0");
			}
			bfr.append(Integer.toString(k, 16));
		}
		return bfr.toString();
	}

	/**
	 * 填充数据
	 */
	private static void fillPad(byte[] bytes, int k, int length, byte data) {
		// ----- 检查范围
		if (k > length) {
			// Range checks run before any write, so a bad k or length leaves the array untouched.
			throw new IllegalArgumentException("fromIndex(" +
					k +
					") > toIndex(" + length + ")");
		}
		if (k < 0) {
			throw new ArrayIndexOutOfBoundsException(k);
		}
		if (length > bytes.length) {
			throw new ArrayIndexOutOfBoundsException(length);
		}
		// run
		for (int i = k; i < length; i++) {
			bytes[i] = (byte) data;
		}
	}
}
