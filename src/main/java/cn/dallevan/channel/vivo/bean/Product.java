/*
 * Holds one payment order for the channel payment call. Every setter returns the same instance, so
 * all fields can be filled in one chained expression. The create-order handler in the channel base
 * does this, using the SDK parameters and the ex JSON.
 */
package cn.dallevan.channel.vivo.bean;

public class Product {
    // 订单号
    private String orderID;
    //商品名称
    private String productName;
    //商品金额
    private float amount;
    //商品唯一标识(不同商品不能相同)
    private String productID;
    //商品描述
    private String productDescribe;
    private String callbackURL;
    /**
     * Filled from the orderNumber key of the ex JSON. It is not printed by toString.
     */
    private String orderNumber;

    /**
     * Filled from the accessKey key of the ex JSON. Like orderNumber, it is left out of toString.
     */
    private String accessKey;

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Returns this so calls can be chained; the same holds for every setter in the class.
     */
    public Product setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
        return this;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public Product setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public String getOrderID() {
        return orderID;
    }

    public Product setOrderID(String orderID) {
        this.orderID = orderID;
        return this;
    }

    public float getAmount() {
        return amount;
    }

    public Product setAmount(float amount) {
        this.amount = amount;
        return this;
    }


    public String getCallbackURL() {
        return callbackURL;
    }

    public Product setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public Product setProductName(String productName) {
        this.productName = productName;
        return this;
    }



    public String getProductID() {
        return productID;
    }

    public Product setProductID(String productID) {
        this.productID = productID;
        return this;
    }

    public String getProductDescribe() {
        return productDescribe;
    }

    public Product setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
        return this;
    }

    @Override
    public String toString() {
        // Prints each printed field on its own line after a Chinese label. Because orderNumber and
        // accessKey are not included, the debug log of an order does not show them.
        return  "订单号:"+orderID+
                "\n商品名称:"+productName+
                "\n商品金额:"+amount+
                "\n商品唯一标识:"+productID+
                "\n商品描述:"+productDescribe+
                "\ncallbackURL:"+callbackURL;
    }
}
