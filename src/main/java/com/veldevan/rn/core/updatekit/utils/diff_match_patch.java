/*
 * Thin wrapper over DiffMatchPatch that parses patch text and applies it to a bundle's text.
 */
package com.veldevan.rn.core.updatekit.utils;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.util.LinkedList;

/**
 * Text patches of a bundle, in the diff-match-patch text format, through the served library.
 */
public class diff_match_patch {

    private final DiffMatchPatch patcher = new DiffMatchPatch();

    public LinkedList<DiffMatchPatch.Patch> patch_fromText(String textline) {
        // The patches are copied into a LinkedList because that is the type patch_apply takes.
        return new LinkedList<>(patcher.patchFromText(textline));
    }

    /**
     * [0] is the patched text, [1] a boolean[] telling which patches applied.
     */
    public Object[] patch_apply(LinkedList<DiffMatchPatch.Patch> patches, String text) {
        return patcher.patchApply(patches, text);
    }
}
