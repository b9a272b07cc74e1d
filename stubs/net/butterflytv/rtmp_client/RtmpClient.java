// Stand-in for the RTMP client net.butterflytv.rtmp_client (an Android JNI build): the reading client,
// which the plug-ins only create.
package net.butterflytv.rtmp_client;

public class RtmpClient {
}
