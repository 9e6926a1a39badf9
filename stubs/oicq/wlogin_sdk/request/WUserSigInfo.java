/*
 * Stand-in for the QQ wtlogin SDK's ticket holder (oicq.wlogin_sdk.request.WUserSigInfo): the account
 * and, by signature type, the tickets it holds for the listed domains.
 */
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WUserSigInfo {
    public String uin;
    public List<String> _domains = new ArrayList<>();
    public Map<Integer, byte[]> _tickets = new HashMap<>();
}
