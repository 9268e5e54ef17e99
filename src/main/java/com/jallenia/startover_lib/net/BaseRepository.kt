package com.jallenia.startover_lib.net

/**
 * 数据仓库标记接口，BaseViewModel 以无参构造创建其实现
 */
interface BaseRepository
