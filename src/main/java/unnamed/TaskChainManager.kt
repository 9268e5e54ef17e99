/*
 * Keeps the queued tasks in order in one shared instance. Finishing a task removes the first entry
 * of that type and starts the entry that followed it.
 */
package unnamed

import com.jallenia.startover_lib.taskchain.TaskType

/**
 * 任务链：宿主按顺序排入任务，一个任务结束时开始排在它后面的那个
 */
class TaskChainManager private constructor() {

    private val tasks = mutableListOf<Pair<TaskType, () -> Unit>>()

    fun addTask(type: TaskType, start: () -> Unit) {
        tasks.add(type to start)
    }

    fun finishTask(type: TaskType) {
        val index = tasks.indexOfFirst { it.first == type }
        if (index < 0) return
        tasks.removeAt(index)
        // After removal the next task sits at the same index. With A, B and C queued, finishing B
        // starts C; finishing the last task starts nothing.
        tasks.getOrNull(index)?.second?.invoke()
    }

    companion object {
        val instance by lazy { TaskChainManager() }
    }
}
