/*
 * Decides whether a URL belongs to the vivo.com.cn or vivo.com domains. isTrustedDomain rejects
 * empty and non-http(s) input. isTrustedHost then escapes characters that java.net.URI refuses,
 * parses the host and matches it against the list on label boundaries. Any exception from parsing
 * is caught in isTrustedDomain and counts as untrusted.
 */
package com.vivo.unionsdk.cookie;

import android.text.TextUtils;

import com.vivo.unionsdk.utils.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public final class DomainChecker {

    /**
     * Characters that the URI constructor refuses, each mapped to its percent escape so that URLs
     * containing them still parse.
     */
    private final static HashMap<Character, String> escapeMap = new HashMap<Character, String>();

    static {
        escapeMap.put('|', "%7C");
        escapeMap.put('>', "%3E");
        escapeMap.put('<', "%3C");
        escapeMap.put('%', "%25");
        escapeMap.put('{', "%7B");
        escapeMap.put('}', "%7D");
        escapeMap.put('^', "%5E");
        escapeMap.put('`', "%60");
        escapeMap.put(' ', "%20");
    }

    private static String escapeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < url.length(); index++) {
            char c = url.charAt(index);
            if (escapeMap.containsKey(c)) {
                sb.append(escapeMap.get(c));
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * 检查域名。
     *
     * @param hosts 可信域名列表
     */
    public static boolean isTrustedHost(String url, ArrayList<String> hosts) throws URISyntaxException {
        // Only https passes here, so an http URL that got through isTrustedDomain's scheme check
        // still ends as untrusted.
        if (!url.startsWith("https://")) {
            return false;
        }

        String escapedUrl = escapeUrl(url);

        URI uri = new URI(escapedUrl);

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = "." + host;
        for (String domain : hosts) {
            String name = domain.startsWith(".") ? domain : "." + domain;
            // The length test rejects an empty list entry, which would become "." and match every
            // host.
            if (host.endsWith(name) && name.length() >= 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTrustedDomain(String url) {
        // 空
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // http协议
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        ArrayList<String> hosts = new ArrayList<String>();

        // 加入可信域名
        hosts.add(".vivo.com.cn");
        hosts.add(".vivo.com");


        try {
            if (isTrustedHost(url, hosts)) {

                return true;
            }
        } catch (Exception e) {
            // A URISyntaxException from a malformed URL, among any other exception, ends here as
            // untrusted.
            Logger.e( "DomainChecker", "isTrustedDomain", e);
            return false;
        }
        return false;
    }
}
