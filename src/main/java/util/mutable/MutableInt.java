package util.mutable;

/**
 * 可变整型封装类
 * 用于在需要可变整型的地方提供包装
 */
public class MutableInt {

    /**
     * Public and non-final, so any holder can change the value in place. Reads and writes are not
     * synchronized.
     */
    public int value;// 内部存储的整型值

    /**
     * 构造方法
     * @param value 初始值
     */
    public MutableInt(int value) {
        this.value = value;
    }

    /**
     * 获取当前值
     * @return 整型值
     */
    public int getValue() {
        return this.value;
    }

    /**
     * 设置新值
     * @param value 要设置的整型值
     */
    public void setValue(int value) {
        this.value = value;
    }

}
