// Stand-in for Minecraft's CustomRecipe: a crafting recipe whose rules are code.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements Recipe {
}
