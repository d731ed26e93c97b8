// Stand-in for the Umeng social SDK's entity: the service (by descriptor) a share went through.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
