/*
 * Holds the application's fixed settings. A few numbers are written in the code, and most strings
 * are read once, when the class is first used, from the "environment" resource bundle through the
 * UTF-8 bundle loader. Every final string field therefore depends on the static block completing.
 */
package com.jalretro.umeter.utils;

import java.util.ResourceBundle;

import pt.vellavia.utils.Utf8ResourceBundle;

public final class Constants {

    public static final String PORTAL_URL;
    public static final String REST_URL;
    public static final String APPVersion;
    public static final String InstallerTandCVersion;
    public static final String AGENTDOWNLOADURL;
    public static final String SERVER_IP1;
    public static final String SERVER_IP2;

    public static final int BASE_TEST_PORT = 7655;
    public static final String SERVER_ADDR;

    public static final int NUMBER_OF_TEST_MESSAGES_TO_SEND = 300;
    public static final int NUMBER_OF_KPI_TESTS = 3;

    public static final String FACEBOOK_URL;
    public static final String TWITTER_URL;
    public static final String COM_ESCOLHA;
    public static final String PORTAL_CONSUMIDOR;

    public static final String PASSWORD_SECRET;

    public static final String HELP_URL;
    public static final String HELP_CONNECTION_URL;

    public static final String ABOUT_URL;

    public static final Integer TEST_PERIODICITY ;

    public static final int PRIVACY_CODE = 0x19C;
    
    /**
     * 60000 * 60 evaluates to 3,600,000, a compile-time int constant.
     */
    public static final int CONFIRMATION_DIALOG_TIME = 60000 * 60;

    static {
        // getString throws MissingResourceException for any absent key. Because this runs in the
        // static initializer, that failure surfaces as ExceptionInInitializerError on the first
        // use of Constants, and the class stays unusable for the rest of the run.
        ResourceBundle res = Utf8ResourceBundle.getBundle("environment");
        PORTAL_URL = res.getString("portalUrl");        
        SERVER_IP1 = res.getString("serverIp1");
        SERVER_IP2 = res.getString("serverIp2");
        REST_URL = res.getString("restUrl");
        SERVER_ADDR = res.getString("serverAddress");
        APPVersion = res.getString("version");
        AGENTDOWNLOADURL = res.getString("agentDownloadUrl");
        InstallerTandCVersion = res.getString("termsAndConditionsVersion");
        
        FACEBOOK_URL = res.getString("facebook");
        TWITTER_URL = res.getString("twitter");
        COM_ESCOLHA = res.getString("comEscolha");
        PORTAL_CONSUMIDOR = res.getString("portalConsumidor");
        
        // Read from the bundle like the URLs, with no fallback value if the key is missing.
        PASSWORD_SECRET = res.getString("passwordSecret");
        
        HELP_URL = res.getString("helpUrl");
        HELP_CONNECTION_URL = res.getString("helpConnectionUrl");
        
        ABOUT_URL = res.getString("aboutUrl");
        // Unlike the strings around it, this value is fixed in code rather than read from the
        // bundle; the Integer is autoboxed from 3600.
        TEST_PERIODICITY = 3600;
    }

    /**
     * A comma followed by a space, a ready-made separator for joining text.
     */
    public static final String COMMA = ", ";

    /**
     * 75 relative paths in a fixed order: index.html first, then 32 text files, 32 images, one
     * page under noncompressible and 9 stylesheets.
     */
    public static final String[] LIST_OF_WEBSITES = {
        "index.html",
        "txt/d4.txt",
        "txt/d32.txt",
        "txt/d28.txt",
        "txt/d13.txt",
        "txt/d12.txt",
        "txt/d9.txt",
        "txt/d7.txt",
        "txt/d2.txt",
        "txt/d29.txt",        
        "txt/d27.txt",
        "txt/d11.txt",
        "txt/d22.txt",
        "txt/d20.txt",
        "txt/d19.txt",
        "txt/d18.txt",
        "txt/d16.txt",
        "txt/d14.txt",
        "txt/d6.txt",
        "txt/d5.txt",
        "txt/d3.txt",
        "txt/d30.txt",
        "txt/d26.txt",
        "txt/d23.txt",
        "txt/d21.txt",
        "txt/d8.txt",
        "txt/d31.txt",
        "txt/d25.txt",
        "txt/d24.txt",
        "txt/d17.txt",
        "txt/d10.txt",
        "txt/d1.txt",
        "txt/d15.txt",
        "pic/p020x015n017.jpg",
        "pic/p020x015n002.jpg",
        "pic/p020x015n001.jpg",
        "pic/p120x050n037.jpg",
        "pic/p080x060n087.jpg",
        "pic/p080x060n029.jpg",
        "pic/p080x060n002.jpg",
        "pic/p020x015n011.jpg",
        "pic/img1_45.jpg",
        "pic/sym004x006n001.gif",
        "pic/p120x050n092.jpg",
        "pic/p120x050n038.jpg",
        "pic/p020x015n073.jpg",
        "pic/p020x015n052.jpg",
        "pic/p020x015n042.jpg",
        "pic/p020x015n031.jpg",
        "pic/img3_45.jpg",
        "pic/img2_45.jpg",
        "pic/sym004x006n002.gif",
        "pic/p120x050n061.jpg",
        "pic/p120x050n060.jpg",
        "pic/p120x050n000.jpg",
        "pic/p080x060n061.jpg",
        "pic/p020x015n046.jpg",
        "pic/p020x015n045.jpg",
        "pic/p120x050n050.jpg",
        "pic/p120x050n016.jpg",
        "pic/p120x050n005.jpg",
        "pic/p080x060n069.jpg",
        "pic/p020x015n054.jpg",
        "pic/p020x015n012.jpg",
        "pic/p120x050n090.jpg",
        "noncompressible/bin.html",
        "css/kepler.css",
        "css/f5.css",
        "css/f4.css",
        "css/f3_xxl.css",
        "css/f3.css",
        "css/f2_xxl.css",
        "css/f2.css",
        "css/f1_xxl.css",
        "css/f1.css"
    };

    /**
     * A private constructor, so the class is never instantiated and only its static members are
     * used.
     */
    private Constants() {
    }

}
