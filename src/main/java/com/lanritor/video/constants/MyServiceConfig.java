/*
 * Service addresses: the API base address and the link-erase tool address.
 */
package com.lanritor.video.constants;

public class MyServiceConfig {
    
    //域名
    public static final String BASE_URL = "http://video-api.example/";
    public static final String LINK_ERASE_URL = "http://erase-tool.example";
    
}
