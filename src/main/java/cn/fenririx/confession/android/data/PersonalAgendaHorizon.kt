/*
 * Time spans a goal can target, from Day up to Season.
 */
package cn.fenririx.confession.android.data

enum class PersonalAgendaHorizon { Day, Week, Month, Season }
