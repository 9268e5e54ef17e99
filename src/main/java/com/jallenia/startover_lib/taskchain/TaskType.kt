/*
 * Kinds of task that TaskChainManager can queue; the red packet flow is the only one.
 */
package com.jallenia.startover_lib.taskchain

enum class TaskType {
    RED_PACKET
}
