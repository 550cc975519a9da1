/*
 * Releases units one at a time, like a particle emitter. update integrates the interpolation's
 * speed over time into a bucket, and take pulls out one unit when more than one has built up, the
 * minimal interval has passed and the count is not spent. setInterpolation must be called before
 * update.
 */
package com.misalix.trigger;

/**
 * Starter 的作用就是定义某种用于迭代定义的数列算法，以累加的方式逐个往外提供0、1计数器
 * 类似于粒子发射器
 */
public class Starter {

    Interpolation interpolation;

    float acc_bucket ;//累计水桶
    float time ;//当前时刻，即时slope的X轴坐标
    int initial_bucket_size ;//一开始的bucket容量,注意不要在 take 过程中重新设置
    int remain;//剩余可流出的数量
    float mini_elapsed ;
    float minimal_interval ;//流出时的最小间隔


    public Starter setInterpolation(Interpolation i) {

        interpolation = i;

        return this;
    }


    public Starter(){

         acc_bucket = 0;//累计水桶
         time = 0 ;//当前时刻，即时slope的X轴坐标
         mini_elapsed = 0 ;
         remain = 0 ;
    }

    public Starter setBucket(int bucket_size) {

        initial_bucket_size =  bucket_size;
        remain =bucket_size;
        return this;
    }

    public Starter setMinimalInterval(float interval) {

        minimal_interval = interval ;
        return this ;
    }

    public int getInitialSize() {

        return initial_bucket_size;
    }

    public int getRemain() {

        return remain;
    }

    public void update(float dt) {
        // Once the count is spent, time and the bucket stop advancing.
        if(remain<=0) return;//bucket无量
        time += dt;
        mini_elapsed += dt;
        float speed = interpolation.call(time);
        acc_bucket += speed * dt ;
    }

    public boolean empty(){

        return remain==0;
    }

    /**
     * 内部同时维护了 acc_bucket与remain 两个标记量
     * @return 是否可以取出一个单位的水
     */
    public boolean take() {

        boolean r = false;

        // Example: speed 2 and dt 0.5 add 1 per update, so take first succeeds after the second
        // update (bucket 2 > 1) and leaves 1 behind.
        if (remain > 0 && acc_bucket > 1 ) {
            if(mini_elapsed >= minimal_interval) {

                remain--;
                acc_bucket--;
                r = true;
                mini_elapsed =0 ;
            }
        }
        return r;
    }

}
