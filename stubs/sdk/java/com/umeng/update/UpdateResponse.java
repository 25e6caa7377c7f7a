// Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (not the real SDK): a newer
// version's details; the stand-in never finds one, so none is ever made.
package com.umeng.update;

public class UpdateResponse {
}
