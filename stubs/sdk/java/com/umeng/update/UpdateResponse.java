// Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (not the real SDK): a newer
// version's details; the stand-in hands none (null).
package com.umeng.update;

public class UpdateResponse {
}
