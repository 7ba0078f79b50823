/*
 * Layout view model whose layout id is 0, a value no Android resource id uses.
 */
package app.navigation.model

class EmptyLayoutViewModel protected constructor() : LayoutViewModel(0)
