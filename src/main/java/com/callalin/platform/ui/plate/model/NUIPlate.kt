package com.callalin.platform.ui.plate.model

// ============================================
// Data models
// ============================================

data class NUIPlate(
    val title: String,
    val recipes: List<NUIRecipe>
)
