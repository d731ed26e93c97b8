// Stand-in for the Umeng update SDK's download listener type (the stand-in server never offers a download).
package com.umeng.update;

public interface UmengDownloadListener {
}
