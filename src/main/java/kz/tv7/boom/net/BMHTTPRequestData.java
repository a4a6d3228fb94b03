/*
 * Holds one process-wide map of string pairs that BMHTTP and BMHTTPSync add to their requests.
 */
package kz.tv7.boom.net;

import java.util.Map;
import java.util.TreeMap;

public class BMHTTPRequestData {
    private static final BMHTTPRequestData instance = new BMHTTPRequestData();

    private Map<String, String> m_data = new TreeMap<>();

    public static BMHTTPRequestData getInstance() {
        return instance;
    }

    /**
     * Returns the live map, so changes made through it or through put reach later requests.
     * TreeMap keeps the keys sorted.
     */
    public Map<String, String> getData(){
        return m_data;
    }

    public void put(String k, String v){
        m_data.put(k, v);
    }
}
