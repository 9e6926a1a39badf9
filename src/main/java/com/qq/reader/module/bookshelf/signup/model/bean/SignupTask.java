package com.qq.reader.module.bookshelf.signup.model.bean;

/**
 * The sign-in task that a reward video ad is played for (RewardVideoAd keeps it with the ad).
 */
public class SignupTask {
}
