package unnamed;

public class StringUtil2 {
	private static String TAG = "CommonWifiUtil";

	// 判断一个字符是否为单字节(ASCII)字符
	public static boolean isSingleByte(char ch) {
		// Integer division by 0x80 is 0 only for 0..0x7F, so only ASCII counts as single-byte.
		if ((int) ch / 0x80 == 0) {
			return true;
		} else
			return false;
	}

	/**
	 * length of a string, 2 for non-ASCII characters, 1 for ASCII characters
	 * 
	 * @param str
	 * @return
	 */
	public static int byteLength(String str) {
		// Characters from 0x80 up count 2 here, but substringByBytes counts only those above 0xFF
		// as 2. Example: "é" is 2 here and 1 there.
		if (str == null)
			return 0;

		int length = 0;
		char[] cArray = str.toCharArray();

		for (int i = 0; i < cArray.length; i++) {
			length++;
			if (!isSingleByte(cArray[i])) {
				length++;
			}
		}
		return length;
	}

	/**
	 * 
	 * prefix of the text whose length, counting 2 for characters above 0xFF
	 * and 1 for the others, does not exceed start + length
	 * 
	 * @param text
	 * @param start
	 * @param length
	 * @return
	 */
	public static String substringByBytes(String text, int start, int length) {
		int len = 0;
		int index = 0;
		
		// start is not skipped. The prefix always begins at index 0 with a budget of start+length.
		// Example: ("ab中文", 0, 3) gives "ab".
		int finalLength=start+length;
		
		StringBuffer result=new StringBuffer();
		while(len<finalLength && index<text.length())
		{
			char c=text.charAt(index++);
			if(c>0xFF)
			{
				len+=2;
			}
			else
			{
				len+=1;
			}
			// A 2-unit character that would exceed the budget is dropped whole, not split.
			if(len>finalLength)
				break;
			result.append(c);
		}		
		return result.toString();
	}
}
