/*
 * Holds one process-wide map from domain keys to replacement domains, filled by GatewayAPI and
 * read by CustomURLStreamHandler; getInstance creates the single instance lazily under a lock.
 */
package org.elverex.imtoken.gateway;

import java.util.HashMap;

public class DynamicDomain {

  private HashMap<String, String> domains = new HashMap<>();
  private static DynamicDomain instance;

  private DynamicDomain() {
  }

  public static synchronized DynamicDomain getInstance() {
    if (null != instance) {
      return instance;
    } else {
      instance = new DynamicDomain();
      return instance;
    }
  }

  public HashMap<String, String> getDomains() {
    return domains;
  }

  public void setDomains(HashMap<String, String> domains) {
    this.domains = domains;
  }

  public synchronized void putDomains(HashMap domains) {
    this.domains.putAll(domains);
  }

  public synchronized String getDomain(String key, String defaultVal) {
    String target = domains.get(key);
    // A missing key and an empty value both fall back to defaultVal, so getDomain(key) yields ""
    // in either case.
    return null != target && target.length() > 0 ? target : defaultVal;
  }

  public String getDomain(String key) {
    return getDomain(key, "");
  }
}
