package com.garberia.cmdsbase.util.constant;

/**
 * <p>Title: ActivateConstant </p>
 * <p>Description:
 * 激活环境（入睡调查）类型常量
 * </p>
 *
 */
public enum ActivateConstant {
    BONE("bone_conduction"),// 骨传导
    PHONE("mobile_phone"),// 手机
    PILLOW("pillow"),// 枕头耳机
    HEADREST("headrest"),// 头枕
    MATTRESS("mattress"),// 床垫
    HEADBAND("head_band"),//头带
    WIRELESS("cmdspillow");//无线耳机枕头

    private final String value;

    private ActivateConstant(String value) {
        this.value = value;
    }

    /**
     * Returns the stored key, not the constant name, so string concatenation and logging yield for
     * example "bone_conduction" rather than BONE.
     */
    @Override
    public String toString() {
        return value;
    }

}
