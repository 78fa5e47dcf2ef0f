/*
 * Models a directory on a NAS share as a tree node, whose path is built from its parent's path or,
 * for a root, from the server's directory. A child shares its parent's NASServer object. toJson
 * writes the node's path into that shared server before serializing it, so the server's dir ends
 * up matching whichever node was serialized last.
 */
package com.melvenex.cameralib.manager.nas;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class NASNode {
    private NASNode mParent;
    private NASServer mNASServer;
    private String mName;
    private String mPath;
    private ArrayList<NASNode> mChildList = new ArrayList<NASNode>();

    public NASNode(NASNode parent, String name) {
        mParent = parent;
        mNASServer = mParent.getNASServer();
        mName = name;
        // Joins with File.separator, which is "/" on Android: a parent "a" and a name "b" give
        // "a/b", and an empty parent path gives just "b".
        mPath = TextUtils.isEmpty(mParent.getPath()) ? name : mParent.getPath() + File.separator + name;
    }

    public NASNode(NASServer server, String name) {
        mNASServer = server;
        if (TextUtils.isEmpty(name)) {
            mName = "";
        } else {
            mName = name;
        }
        // An empty or null name makes the root path the server's directory itself.
        mPath = TextUtils.isEmpty(mName) ? mNASServer.getDir() : mNASServer.getDir() + File.separator + mName;
    }

    public void addChildList(ArrayList<NASNode> childList) {
        mChildList = childList;
    }

    public ArrayList<NASNode> getChildList() {
        return mChildList;
    }

    public NASServer getNASServer() {
        return mNASServer;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public JSONObject toJson() {
        // Overwrites the dir of the server object that this node shares with its relatives.
        mNASServer.setDir(getPath());
        return mNASServer.toJson();
    }
}
