package com.xiaomi.mimc.data;

/**
 * 流通道配置信息
 */
public class MIMCStreamConfig {
    //冗余策略
    public static final int STRATEGY_FEC = 0x0;
    //确认策略
    public static final int STRATEGY_ACK = 0x1;
    //流通道读写采用的策略
    private int strategy = 0;
    //Ack Wait Time，ms
    private int ackWaitTimeMs = 0;
    //是否启动端到端加密
    private boolean isEncrypt = false;

    /**
     * 构造函数，构造流通道配置
     * @param strategy 流读写策略, STRATEGY_FEC 或 STRATEGY_ACK
     * @param ackWaitTimeMs 等待写确认时间，单位：ms
     * @param isEncrypt 是否启动端到端加密：true启动加密，false不启动
     */
    public MIMCStreamConfig(int strategy, int ackWaitTimeMs, boolean isEncrypt) {
        // Values are stored without checks: a strategy other than STRATEGY_FEC or STRATEGY_ACK is
        // kept as is, and ackWaitTimeMs may be zero or negative.
        this.strategy = strategy;
        this.ackWaitTimeMs = ackWaitTimeMs;
        this.isEncrypt = isEncrypt;
    }

    /**
     * 获得写确认等待时间
     * @return 写确认等待时间
     */
    public int getAckWaitTimeMs() {
        return ackWaitTimeMs;
    }

    /**
     * 获得端到端加密是否启动
     * @return 端到端加密是否启动
     */
    public boolean getEncrypt() {
        return isEncrypt;
    }

    /**
     * 获得流读写策略
     * @return 流读写策略
     */
    public int getStrategy() {
        return strategy;
    }
}
