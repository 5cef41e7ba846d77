/*
 * Holds the server base URL, the signing key, and the request endpoint prefix built from that
 * base.
 */
package com.renmero;

public class API {
    // 线上地址；系统属性renmero.server可指向别的服务器（如本机的替代服务器）
    public static final String SERVER = System.getProperty("renmero.server", "http://203.0.113.10:800/exam_jc/");


    //线上正式服独码
    public static final String ONLY_KEY = "YOUR_SIGN_KEY";

    //普通服务器
    public static final String NORMAL = SERVER + "areq.php?data=";


}
