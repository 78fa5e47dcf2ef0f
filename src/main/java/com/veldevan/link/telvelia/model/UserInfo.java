/*
 * Holds a user's body profile (sex, age, height and weight) plus a step goal and a unit setting,
 * all read and written through getters and setters.
 */
package com.veldevan.link.telvelia.model;

public class UserInfo {
    private int  sex;
    private int age;
    private int userHeight;
    private int userWeight;
    // 计步目标
    private int targetStep;
    // 单位设置
    private int unit = 0;

    public UserInfo() {
    }

    /**
     * Arguments come in the order height, weight, age, sex, which is not the field order, and
     * since all are int a swap compiles unnoticed. targetStep and unit stay 0.
     */
    public UserInfo( int userHeight, int userWeight,int age, int sex) {

        this.userHeight = userHeight;
        this.userWeight = userWeight;
        this.age = age;
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public int getUnit() {
        return unit;
    }

    public int getUserHeight() {
        return userHeight;
    }

    public int getUserWeight() {
        return userWeight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUserHeight(int userHeight) {
        this.userHeight = userHeight;
    }

    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }
}
