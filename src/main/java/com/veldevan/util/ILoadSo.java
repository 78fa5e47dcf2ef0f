/*
 * Hook that loads one native library by name; LoadSoUtil calls it per library.
 */
package com.veldevan.util;

public interface ILoadSo {

    public void loadSo(String libName);
}
