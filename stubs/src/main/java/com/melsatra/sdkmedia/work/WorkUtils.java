package com.melsatra.sdkmedia.work;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public class WorkUtils {
    /** One work for each file the camera lists, addressed under the camera's prefix. */
    public static List<WorkWrapper> getAllCameraWorks(String httpPrefix, Map infoMap, List<String> allUrls,
                                                      List<String> rawUrls, List insData) {
        List<WorkWrapper> works = new ArrayList<>();
        for (String url : allUrls) {
            works.add(new WorkWrapper(new String[]{httpPrefix + url}));
        }
        return works;
    }
}
