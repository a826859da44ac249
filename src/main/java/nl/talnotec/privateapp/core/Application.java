/*
 * Holds app-wide static settings: the server and website addresses, and a cached AES IV and key
 * kept as one string joined with ":".
 */
package nl.talnotec.privateapp.core;

public class Application extends BaseApplication {

    protected static String AESkey = null;

    public static String SERVER_ADDRESS = "https://backend.example";
    public static String LMW_WEBSITE = "http://maker-site.example/?source=app";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * When the cache is empty, it loads from CryptoUtils.getKey and returns null unless that call
     * gives exactly two parts; otherwise it returns the two cached parts from the split.
     */
    public static String[] getAESKeyAndIv(){

        if(AESkey == null){
            String[] cryptoKeys = CryptoUtils.getKey();
            if (cryptoKeys != null && cryptoKeys.length == 2) {
                AESkey = cryptoKeys[0] + ":" + cryptoKeys[1];
            } else {
                return null;
            }
        }
        return AESkey.split(":");
    }

    public static void setAESkey(String iv, String key){
        // The IV is stored first, so getAESKeyAndIv returns the IV at index 0 and the key at index
        // 1.
        AESkey = iv+":"+key;
    }

    public static void clearAESkey(){
        // After clearing, the next getAESKeyAndIv call loads the pair again from CryptoUtils.
        AESkey = null;
    }
    public static boolean isPrivateVersion(){
        return false;
    }

}
