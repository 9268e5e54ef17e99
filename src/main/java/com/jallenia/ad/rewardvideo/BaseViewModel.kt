/*
 * ViewModel base that creates its repository by reflection the first time the repository is
 * accessed.
 */
package com.jallenia.ad.rewardvideo

import androidx.lifecycle.ViewModel
import com.jallenia.startover_lib.net.BaseRepository

open class BaseViewModel<R : BaseRepository>: ViewModel() {

    /**
     * 懒加载 repository
     */
    val repository: R by lazy {
        // Needs a subclass that names a concrete R, and R must have a no-argument constructor.
        getClazz<R>(this).getDeclaredConstructor().newInstance()
    }

}
