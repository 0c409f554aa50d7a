package com.zenvero.advista.mob.ad.listener;

/**
 * Stand-in for the Advista ad SDK's reward details (no registry serves the SDK). A placeholder
 * video carries no reward details: the callback itself is the reward.
 */
public class RewardInfo {
}
