package app.listeners;

/** 词典列表的筛选分页：全部 / 自动学习 / 手动添加。 */
public enum FilterMode { ALL, AUTO, MANUAL }
