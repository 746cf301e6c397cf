/*
 * Hands out empty SimpleAddress objects through one shared factory held in a nested holder class.
 */
package address;

/**
 * 地址工厂类
 */
public class AddressFactory {
    public SimpleAddress newAddress() {
        return new SimpleAddress();
    }

    public static class SingletonHolder {
        public static AddressFactory INSTANCE = new AddressFactory();
    }

    public static AddressFactory getInstance() {
        return AddressFactory.SingletonHolder.INSTANCE;
    }
}
